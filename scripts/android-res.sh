#!/bin/bash
# Android build step that Maven lacks: unpacks the AARs that maven-dependency-plugin copied
# (their classes.jar and libs/*.jar into the class path folders) and runs aapt, which writes
# R.java for the app, for each AAR package and for jeremy.plshortlib, and target/resources.ap_
# for Robolectric. Called by the pom in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
res=()
pkgs=()
unpack() { # $1: folder of .aar files, $2: class folder, $3: 1 to use their resources
    for a in "$1"/*.aar; do
        [ -e "$a" ] || continue
        d=$T/aar/$(basename "$a" .aar)
        unzip -qo "$a" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -e "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'
        done
        if [ "$3" = 1 ]; then
            [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        fi
    done
}
unpack $T/aars $T/classes 1
unpack $T/aars-test $T/test-classes 0
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}:jeremy.plshortlib")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    -S src/main/res "${res[@]}" "${assets[@]}" --extra-packages "${extra#:}" \
    -J $T/generated-sources/r -F $T/resources.ap_
