#!/usr/bin/env bash
# Developer aid: compile-checks Java sources with javac against the build's class path, without Maven.
# Usage: bash build/check.sh [files...]   (no files: every .java under src/main/java and stubs)
# Needs one `mvn -q initialize` (AARs unpacked into target/classes) first; R is generated into a temp dir.
set -u
cd "$(dirname "$0")/.."
[ -f target/cp.txt ] || mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
tmp=$(mktemp -d)
gen=$tmp/r
bash build/aapt.sh target/aar "$gen" "$tmp/res.ap_" /usr/share/android-framework-res/framework-res.apk >"$tmp/aapt.log" 2>&1 \
  || { echo "aapt failed (R not generated):"; head -20 "$tmp/aapt.log"; }
lombok=$(ls ~/.m2/repository/org/projectlombok/lombok/1.18.38/lombok-1.18.38.jar)
if [ $# -eq 0 ]; then set -- $(find src/main/java stubs -name '*.java' 2>/dev/null); fi
javac --release 8 -nowarn -Xmaxerrs 500 -encoding UTF-8 -d "$tmp/out" -processorpath "$lombok" \
  -cp "target/classes:$(cat target/cp.txt)" -sourcepath "src/main/java:stubs:$gen" "$@" 2>&1 | grep -v '^Note:'
rm -rf "$tmp"
