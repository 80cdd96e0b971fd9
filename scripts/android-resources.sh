#!/usr/bin/env bash
# Build step (generate-sources): unpacks each AAR that Maven copied to target/aar, puts its classes
# into target/classes (as an APK would hold them), then runs aapt over the app's resources and every
# AAR's, writing R classes to target/generated-sources/r and the resource table to target/resources.ap_.
# $1: Capacitor's src/main folder (its res and assets are merged like an AAR's).
set -euo pipefail
capacitor=$1
target=target
rm -rf "$target/aar-unpacked" "$target/generated-sources/r" "$target/merged-assets"
mkdir -p "$target/classes" "$target/aar-unpacked" "$target/generated-sources/r" "$target/merged-assets"

res_args=(-S src/main/res)
packages=(com.getcapacitor.android com.uxcam.resources)

add_res() { # $1: a res folder, $2: its manifest
    [ -d "$1" ] && [ -n "$(ls -A "$1")" ] || return 0
    res_args+=(-S "$1")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$2" | head -n 1)")
}

for aar in "$target"/aar/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aar-unpacked/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ]; then
        # aapt 1 does not know the <id name=".."/> tag of newer AARs
        { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g'
    fi
    add_res "$dir/res" "$dir/AndroidManifest.xml"
done
add_res "$capacitor/res" "$capacitor/AndroidManifest.xml"

[ -d src/main/assets ] && cp -r src/main/assets/. "$target/merged-assets/"
cp -r "$capacitor/assets/." "$target/merged-assets/"

extra=$(printf '%s\n' "${packages[@]}" | grep -v '^com.lanlenia.maestro.pizzamaestro$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res_args[@]}" \
    --extra-packages "$extra" \
    -A "$target/merged-assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
