#!/usr/bin/env bash
# Links src/main/res with every unpacked AAR's res/ and writes R.java for the app and for each
# library package that ships resources (its R.txt is not empty).
# Usage: build/aapt.sh <unpacked AAR dir> <gen dir> <output .ap_> <framework-res.apk>
set -euo pipefail
aars=$1 gen=$2 out=$3 framework=$4
mkdir -p "$gen"
args=() packages=()
for lib in "$aars"/*/; do
  [ -d "$lib/res" ] && args+=(-S "$lib/res")
  if [ -s "$lib/R.txt" ] && [ -f "$lib/AndroidManifest.xml" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I "$framework" ${extra:+--extra-packages "$extra"} -F "$out"
