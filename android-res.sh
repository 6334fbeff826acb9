#!/bin/bash
# Maven generate-sources step (after dependency:copy-dependencies put every AAR in target/aar/):
# AAR classes -> target/classes; aapt -> R.java for the app, jp.renlarix.snwndk and every AAR's package,
# plus target/resources.ap_.
set -euo pipefail
T=target
mkdir -p $T/classes $T/generated-sources/r $T/native
S=(); P=(jp.renlarix.snwndk)
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d $T/classes; done
  if [ -d $d/res ]; then
    # aapt 1 lacks aapt2's <id name=".."/>; framework-res (API 29) lacks android:lStar (API 31): keep R's field name
    find $d/res -path '*/values*/*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"/>|<item name="\1" type="id"/>|g' \
      -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|' {} +
    S+=(-S $d/res)
  fi
  P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${P[*]}")" -F $T/resources.ap_
