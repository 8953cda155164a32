#!/usr/bin/env bash
# Unpacks the AARs onto the class path and makes R with Debian's aapt.
set -euo pipefail
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar
res=(); pkgs=()
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar); mkdir -p "$d"
  (cd "$d" && jar xf "$OLDPWD/$a")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd $T/classes && jar xf "$OLDPWD/$j"); done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf $T/classes/META-INF
for a in $T/test-aars/*.aar; do
  d=$T/aar/test-$(basename "$a" .aar); mkdir -p "$d"; (cd "$d" && jar xf "$OLDPWD/$a")
  (cd $T/test-classes && jar xf "$OLDPWD/$d/classes.jar")
done
extra=$(IFS=:; echo "${pkgs[*]}"):com.nordaro.odirectorypicker
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
