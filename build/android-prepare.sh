#!/bin/bash
# Unpacks the aars that Maven copied to target/aar, puts their classes into target/classes and runs Debian's aapt
# to write R for the app and for each library package, and the resource apk Robolectric reads.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r
RES=()
PKGS=()
for file in $T/aar/*.aar; do
    aar="${file%.aar}"
    rm -rf "$aar" && mkdir -p "$aar" && unzip -qo "$file" -d "$aar"
    [ -f "$aar/classes.jar" ] && (cd $T/classes && unzip -qo "../../$aar/classes.jar")
    if [ -d "$aar/res" ]; then
        RES+=(-S "$aar/res")
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
    fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay ${EXTRA:+--extra-packages $EXTRA} \
    -J $T/generated-sources/r -S src/main/res "${RES[@]}" \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F $T/resources.ap_
