#!/usr/bin/env bash
# Unpacks each AAR that Maven copied (<name>.aar) into its own folder <out>/<name>/: classes.jar,
# libs/, res/, R.txt and AndroidManifest.xml. An AAR already unpacked and unchanged is skipped.
# Usage: build/aars.sh <folder of .aar files> <out folder>
set -euo pipefail
in=$1 out=$2
for aar in "$in"/*.aar; do
  dir="$out/$(basename "$aar" .aar)"
  [ -d "$dir" ] && [ "$dir" -nt "$aar" ] && continue
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && unzip -q -o "$aar" 'classes.jar' 'libs/*' 'res/*' 'R.txt' 'AndroidManifest.xml' 2>/dev/null || [ $? -eq 11 ])
done
