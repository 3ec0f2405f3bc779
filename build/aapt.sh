#!/usr/bin/env bash
# Runs before javac: puts the classes of the AARs that Maven copied into target/aars on the class
# paths, compiles the app's resources with theirs into R and target/resources.ap_ with Debian's
# aapt, and tells Robolectric where that APK and the manifest are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
res=(-S src/main/res)
pkgs=()
for aar in "$t"/aars/*/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    case "$aar" in */test/*) out=$t/test-classes ;; *) out=$t/classes ;; esac
    mkdir -p "$out"
    [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d "$out"
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        # aapt 1 knows <item type="id" .../>, not <id .../>.
        find "$d/res" -name '*.xml' -path '*/values*' \
            -exec sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' {} +
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    -F "$t/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
    "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" ir.lanmeren.hematodiagnosis \
    > "$t/test-classes/com/android/tools/test_config.properties"
