#!/bin/sh
# Called by exec-maven-plugin in generate-sources; cwd = project dir.
# Needs Debian packages aapt + android-framework-res, and the JDK's jar tool.
set -eu
B=$(pwd); T=target
FW=/usr/share/android-framework-res/framework-res.apk
pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }

# 1. Unpack the AARs that maven-dependency-plugin copied to target/aar/{main,test}/.
#    Their classes.jar (+ libs/*.jar) go to target/classes (main) or target/test-classes (test).
for a in $T/aar/*/*.aar; do
  [ -f "$a" ] || continue
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$B/$a")
done
for s in main:classes test:test-classes; do
  out=$T/${s#*:}; mkdir -p "$out"
  for j in $T/aar/${s%%:*}/*/classes.jar $T/aar/${s%%:*}/*/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$out" && jar xf "$B/$j"); fi
  done
  rm -rf "$out/META-INF"
done

# 2. One resource APK from src/main/res + src/main/assets + every main AAR's res/,
#    with R.java for the app package and for each AAR's package.
S="-S src/main/res"; X=""
for d in $T/aar/main/*/; do
  [ -d "${d}res" ] && S="$S -S ${d}res"
  X="$X${X:+:}$(pkg "${d}AndroidManifest.xml")"
done
# Binary mode serves assets from the APK; the tests' assets join the main ones there (the APK only
# serves Robolectric, the SDK's jar takes none of it).
rm -rf $T/assets; mkdir -p $T/assets
for d in src/main/assets src/test/assets; do if [ -d $d ]; then cp -r $d/. $T/assets/; fi; done
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW $S -A $T/assets \
  --extra-packages "$X" -J $T/generated-sources/r -F $T/resources.ap_

# 3. Robolectric (binary resources) reads this from the test class path.
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/$T/assets
android_resource_apk=$B/$T/resources.ap_
android_custom_package=$(pkg src/main/AndroidManifest.xml)
P
