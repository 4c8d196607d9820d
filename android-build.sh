#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar onto the class paths (target/classes) and links the app's and the
# libraries' resources with Debian's aapt2 into target/resources.ap_ (loaded by Robolectric), generating R for
# com.nortetix and every library package into target/generated-sources/r.
set -euo pipefail
framework_res="$1"
cd "$(dirname "$0")"
target=target
work=$target/aar-unpacked
mkdir -p "$work" "$target/classes" "$target/generated-sources/r"

libs=()
packages=()
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$work/$name
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
        for jar in "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
        done
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            aapt2 compile --dir "$dir/res" -o "$dir/res.zip"
        fi
    fi
    [ -f "$dir/res.zip" ] && libs+=(-R "$dir/res.zip")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # a package whose R the sources already hold gets none generated
    [ -n "$package" ] && [ ! -f "src/main/java/${package//.//}/R.java" ] && packages+=("$package")
done

# androidx.core names android:attr/lStar (API 31), which the API 29 framework-res lacks: define it at its real id.
ext=$work/android-ext
if [ ! -f "$ext/android-ext.apk" ]; then
    mkdir -p "$ext/res/values"
    cat > "$ext/res/values/attrs.xml" <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
    echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$ext/AndroidManifest.xml"
    aapt2 compile --dir "$ext/res" -o "$ext/res.zip"
    aapt2 link -o "$ext/android-ext.apk" --manifest "$ext/AndroidManifest.xml" -R "$ext/res.zip" --auto-add-overlay
fi

rm -f "$target/app-res.zip"
aapt2 compile --dir src/main/res -o "$target/app-res.zip"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx 'com.nortetix' | paste -sd: -)
rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
aapt2 link -o "$target/resources.ap_" -I "$framework_res" -I "$ext/android-ext.apk" \
    --manifest src/main/AndroidManifest.xml -A src/main/assets \
    --java "$target/generated-sources/r" --extra-packages "$extra" --auto-add-overlay \
    "${libs[@]}" -R "$target/app-res.zip"
