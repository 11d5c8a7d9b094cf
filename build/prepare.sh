#!/bin/bash
# Called by the build (pom.xml) with the main AARs, "--test", then the test AARs. Unpacks each
# under target/aar/, puts its classes into target/classes (test AARs: target/test-classes), makes
# R for the app and for each main AAR whose code reads its R, and makes the stub's TLS key store.
set -e
out=target/classes
res=()
packages=()
for aar in "$@"; do
  if [ "$aar" = --test ]; then out=target/test-classes; continue; fi
  dir=target/aar/$(basename "$aar" .aar)
  rm -rf "$dir"
  mkdir -p "$dir" "$out"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
  done
  if [ "$out" = target/classes ] && [ -d "$dir/res" ]; then
    # Debian's aapt reads no <id name="x"/> shorthand.
    find "$dir/res" -path '*/values*' -name '*.xml' \
      -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item name="\1" type="id"/>#g' {} +
    res+=(-S "$dir/res")
  fi
  if [ "$out" = target/classes ] && [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J target/generated-sources/r \
  -F target/resources.ap_
if [ ! -f target/stub.p12 ]; then
  keytool -genkeypair -keystore target/stub.p12 -storetype PKCS12 -storepass changeit \
    -alias stub -keyalg RSA -validity 3650 -dname CN=localhost \
    -ext SAN=dns:localhost,dns:feed-server.example,dns:thumbs-bucket.example,dns:i.imgur.com,dns:live.staticflickr.com
fi
