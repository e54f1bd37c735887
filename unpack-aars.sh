#!/bin/sh
# Unpacks the AARs that Maven resolves (its first argument, a class path): their classes into
# target/classes, their resources beside the app's. Then aapt makes R for the app and for each
# AAR that has resources, and packages the compiled resources for Robolectric.
# The second argument is the framework-res.apk that aapt links against.
set -e
mkdir -p target/aar target/classes target/generated-sources/r
res=""
packages=""
for aar in $(echo "$1" | tr ':' ' '); do
    dir="target/aar/$(basename "$aar" .aar)"
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d target/classes
    done
    [ -d "$dir/res" ] && res="$res -S $dir/res"
    if [ -s "$dir/R.txt" ]; then
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I "$2" -J target/generated-sources/r -F target/resources.ap_ \
    ${packages:+--extra-packages "${packages#:}"}
