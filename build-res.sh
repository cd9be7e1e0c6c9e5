#!/usr/bin/env bash
# Unpacks the AndroidX/Volley AARs for javac and Robolectric, and runs Debian's aapt v1 on the
# app's and the libraries' resources: target/generated-sources/r (R.java) and target/resources.ap_.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
resdirs=()
packages=()
for scope in main test; do
    for aar in "$target/aars/$scope"/*.aar; do
        name="$(basename "$aar" .aar)"
        if [ "$scope" = test ] && [ -e "$target/aars/main/$name.aar" ]; then
            continue
        fi
        out="$target/aar/$name"
        dest="$target/classes"
        [ "$scope" = test ] && dest="$target/test-classes"
        if [ ! -d "$out" ]; then
            mkdir -p "$out"
            (cd "$out" && jar xf "$aar")
            for jar in "$out/classes.jar" "$out"/libs/*.jar; do
                [ -f "$jar" ] && (cd "$dest" && jar xf "$jar")
            done
            rm -rf "$dest/META-INF"
            # aapt v1 does not know aapt2's short form <id name="x"/>
            if [ -d "$out/res/values" ]; then
                sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' "$out"/res/values/*.xml
            fi
        fi
        if [ "$scope" = main ] && [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
            resdirs+=(-S "$out/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
extra="$(IFS=:; echo "${packages[*]}")"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${resdirs[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" \
    --extra-packages "$extra"
