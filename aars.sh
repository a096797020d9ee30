#!/bin/sh
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied (their
# classes go straight into target/classes or target/test-classes) and makes R with Debian's aapt.
set -e
cd "$(dirname "$0")"
t=target
for kind in main:classes test:test-classes; do
    mkdir -p $t/${kind#*:}
    for a in $t/aars/${kind%:*}/*.aar; do
        [ -f "$a" ] || continue
        d=$t/unpacked/${kind%:*}/$(basename "$a" .aar)
        rm -rf "$d" && mkdir -p "$d" && unzip -qo "$a" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -d $t/${kind#*:}
        done
    done
done
res="" pkgs=""
for d in $t/unpacked/main/*; do
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res="$res -S $d/res"
    if [ -s "$d/R.txt" ]; then
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
        pkgs="$pkgs${pkgs:+:}$p"
    fi
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
    --extra-packages "$pkgs" -J $t/generated-sources/r -F $t/resources.ap_
