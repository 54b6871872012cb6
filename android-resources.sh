#!/usr/bin/env bash
# Puts the AARs' classes on Maven's class paths and makes, with Debian's aapt, the resource apk
# and the R classes (the app's and each AAR's) that Robolectric and the libraries read.
# The apk is only for Robolectric, so it takes the tests' assets (their project.json names a service class).
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar-res generated-sources/r && mkdir -p aar-res generated-sources/r classes test-classes
res=() packages=()
for aar in aar/*/*.aar; do
    scope=$(basename "$(dirname "$aar")") name=$(basename "$aar" .aar)
    out=classes && [ "$scope" = test ] && out=test-classes
    tmp=aar-res/$name && mkdir -p "$tmp" && unzip -qo "$aar" -d "$tmp"
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ -d "$tmp/res" ] && [ "$scope" != test ]; then
        # aapt 1 reads neither aapt2's <id name=".."/> nor android:lStar (not in API 29's framework).
        find "$tmp/res" -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[^>]*/>#<item name="\1" type="id"/>#g' -e '/android:lStar/d' {} +
        res+=(-S "$tmp/res")
    fi
    [ "$scope" = test ] || packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1)")
done
IFS=: && aapt package -f -m --auto-add-overlay --non-constant-id -M ../src/main/AndroidManifest.xml -A ../src/test/assets \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
    -J generated-sources/r --extra-packages "${packages[*]}" -F resources.ap_
