#!/bin/bash
# Run by Maven in `initialize`: unpacks the AAR dependencies (classes onto the class path, resources
# through Debian's aapt) and lays target/build-src, the sources that the build compiles.
# $1: pom.xml's sources.excluded, the sources that the build leaves out.
set -e
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
t=target
mkdir -p $t/aars $t/classes $t/test-classes $t/generated-sources/r
unpack() { # aar dest-classes
  n=$(basename $1 .aar); d=$t/aars/$n
  [ -d $d ] && return 0
  mkdir -p $d && unzip -q -o $1 -d $d
  # aapt reads no <id/> tag: write each as <item type="id"/>
  [ -d $d/res ] && find $d/res -name '*.xml' -path '*/values*' -exec sed -i -e 's|<id name=|<item type="id" name=|g' -e '/<attr name="android:lStar"/d' {} +
  [ -f $d/classes.jar ] && { unzip -q -o $d/classes.jar -d $2 -x 'META-INF/MANIFEST.MF' 2>/dev/null || [ $? = 11 ]; }
  return 0
}
for f in $t/aar-files/main/*.aar; do unpack $f $t/classes; done
for f in $t/aar-files/all/*.aar; do [ -f $t/aar-files/main/$(basename $f) ] || unpack $f $t/test-classes; done
res=(); pkgs=()
for f in $t/aar-files/main/*.aar; do
  d=$t/aars/$(basename $f .aar)
  [ -d $d/res ] && res+=(-S $d/res)
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -J $t/generated-sources/r -F $t/resources.ap_
# The app's own R stays src/main/java/com/quadenix/teacher/R.java; res/values/public.xml pins every
# resource to the id written there, so aapt's copy of it is dropped.
rm -f $t/generated-sources/r/com/quadenix/teacher/R.java
# Build sources: a tree of links to every source file that is not left out.
base=src/main/java/com/quadenix/teacher
rm -rf $t/build-src && mkdir -p $t/build-src
set -f; out=($1); set +f
(cd src/main/java && find . -type f \( -name '*.kt' -o -name '*.java' \)) | while read -r f; do
  rel=${f#./com/quadenix/teacher/}
  for p in "${out[@]}"; do # a pattern's * stays within one folder
    [[ $rel == $p && ${rel//[^\/]} == ${p//[^\/]} ]] && continue 2
  done
  mkdir -p $t/build-src/$(dirname $f) && ln -s "$PWD/src/main/java/$f" $t/build-src/$f
done
