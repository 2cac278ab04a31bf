#!/usr/bin/env bash
# Unpacks the AARs and the apklib that the pom's dependency:copy fetched, puts their classes
# into target/classes, and runs Debian's aapt over the app's and the libraries' resources:
# it writes the R classes (target/generated-sources/r) and the resource apk Robolectric reads.
set -euo pipefail
target=$1
aar=$target/aar
mkdir -p "$target/classes" "$target/generated-sources/r"
for f in "$aar"/*.aar "$aar"/*.apklib "$aar"/test/*.aar; do
  d=${f%.*}
  [ -d "$d" ] && continue
  mkdir -p "$d" && (cd "$d" && jar xf "$f")
  # the apklib brings an old support-v4 jar of its own: only the AARs' jars go in; test AARs stay apart
  [ "$(dirname "$f")" = "$aar" ] && [ "${f##*.}" = aar ] || continue
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$target/classes" && jar xf "$j" && rm -rf META-INF)
  done
done
# IcsLinearLayout clashes with SDK 35's LinearLayout; the app uses only CirclePageIndicator
rm -f "$aar"/viewpagerindicator/src/com/viewpagerindicator/{IcsLinearLayout,IconPageIndicator,TabPageIndicator}.java
res=() pkgs=()
for d in "$aar"/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
