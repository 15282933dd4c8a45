#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) in the project dir. Arg: the app package.
# Takes the AARs that maven-dependency-plugin copied to target/aar/{main,test}:
#  - main AARs: classes.jar (+ libs/*.jar) into target/aar-classes (kotlinc's classpath)
#    and target/classes (javac, tests); res/ to aapt; package from AndroidManifest.xml
#  - test-only AARs (androidx.test:monitor, ...): classes into target/test-classes
#  - aapt v1: R.java for the app and every AAR package, and the resource apk
#    target/resources.ap_ (manifest, resources.arsc, res/, assets/) for Robolectric
set -euo pipefail
pkg="$1"
gen=target/generated-sources/r
rm -rf target/aar-classes "$gen"
mkdir -p "$gen" target/aar-classes target/classes target/test-classes

unpack_classes() { # <unpacked aar dir> <dest dir>
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
  done
}

res=(-S src/main/res)   # first -S wins over the AARs' resources
libpkgs=()
for aar in target/aar/main/*.aar; do
  d="${aar%.aar}"; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  unpack_classes "$d" target/aar-classes
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  libpkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
cp -r target/aar-classes/. target/classes/
for aar in target/aar/test/*.aar; do
  d="${aar%.aar}"; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  unpack_classes "$d" target/test-classes
done

assets=(); if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --custom-package "$pkg" --extra-packages "$(IFS=:; echo "${libpkgs[*]}")" \
  -J "$gen" -F target/resources.ap_
# the project keeps its own hand-written com/drarolin/lbi/Manifest.java
rm -f "$gen/${pkg//.//}/Manifest.java"
