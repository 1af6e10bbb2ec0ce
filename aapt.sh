#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs on the class path into
# target/classes, compiles src/main/res with their resources through Debian's aapt into R
# classes and target/app.ap_, and tells Robolectric where that package is.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aars $T/r && mkdir -p $T/aars $T/r $T/classes $T/lstar/res/values
res_args=() packages=()
for aar in $(tr ':' '\n' < $T/classpath.txt | grep '\.aar$'); do
    dir=$T/aars/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 refuses formats on redeclared android: attrs and <id name=...> items
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E \
            -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
            -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' \
            -e 's/<id name=/<item type="id" name=/g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
done
# android:lStar (API 31) is unknown to the API 29 framework: a side package declares it at its real id
cat > $T/lstar/AndroidManifest.xml <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > $T/lstar/res/values/attrs.xml <<'XML'
<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>
XML
aapt package -f -x -M $T/lstar/AndroidManifest.xml -S $T/lstar/res -I $FRAMEWORK -F $T/lstar.apk 2>&1 | { grep -v "^ResourceType W" || true; }
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res \
    "${res_args[@]}" -A src/main/assets -I $FRAMEWORK -I $T/lstar.apk --extra-packages "$extra" -J $T/r -F $T/app.ap_ 2>&1 | { grep -v "^ResourceType W" || true; }
javac -nowarn -d $T/classes $(find $T/r -name R.java)
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=newborder.photo.social.mi
PROPS
