#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin): Maven puts no AAR on a class path, so this unpacks
# the AARs copied to target/aar, puts their classes into target/classes, and links the app's
# resources with theirs by Debian's aapt. R classes for the app and every AAR package go to
# target/generated-sources/r, the resource table to target/resources.ap_ (read by Robolectric).
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aars $t/generated-sources/r
mkdir -p $t/aars $t/generated-sources/r $t/classes
res=(-S src/main/res)
pkgs=()
for aar in $t/aar/*.aar; do
    d=$t/aars/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $t/classes; fi
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        # aapt 1 knows neither the <id name="x"/> shorthand nor the API 31 attribute android:lStar.
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
            -e 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
            -e '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +
        res+=(-S "$d/res")
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
