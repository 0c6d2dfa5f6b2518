#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (target/test-aars for test-only ones) and runs
# Debian's aapt over the app's resources and theirs: R.java for every package, and the resource
# table that Robolectric loads (target/resources.ap_). Run by Maven from the project's root.
set -euo pipefail
framework=$1
t=target
rm -rf "$t/aar" "$t/aar-classes" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/aar-classes" "$t/generated-sources/r" "$t/classes" "$t/test-classes"

unpack() { # aar, folder its classes go to
    local dir="$t/aar/$(basename "$1" .aar)"
    unzip -q -o "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true
    done
    return 0
}

res=() packages=()
for aar in "$t"/aars/*.aar; do
    unpack "$aar" "$t/aar-classes"
    dir="$t/aar/$(basename "$aar" .aar)"
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # Debian's aapt takes ids only in their <item type="id"> form.
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$dir/res")
    fi
done
for aar in "$t"/test-aars/*.aar; do
    [ -f "$aar" ] && unpack "$aar" "$t/test-classes"
done
# kotlinc leaves its own output folder off its class path, so it reads aar-classes; tests and
# the app read them from classes.
cp -r "$t/aar-classes/." "$t/classes/"

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$framework" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
