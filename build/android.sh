#!/bin/sh
# Build step run by Maven (generate-sources): unpacks the AndroidX AARs, makes R for the app and
# for each library with aapt, makes the resource apk Robolectric loads, and makes the key of the
# server stand-in (stubs/) for every host name in stubs/hosts.
set -e
T=target
mkdir -p $T/classes $T/test-classes $T/aar-res $T/generated-sources/r

# classes.jar of each AAR: the app's into target/classes, the tests' alone into target/test-classes
pkgs=""
res=""
for aar in $T/aar-all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-res/$name
  if [ -f "$T/aar/$name.aar" ]; then out=$T/classes; else out=$T/test-classes; fi
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -qo "$aar" classes.jar AndroidManifest.xml 'res/*' -d "$dir" 2>/dev/null || true
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$out"
  [ "$out" = "$T/classes" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ]; then
    # Debian's aapt rejects <id name="x"/> in values files
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' {} +
    res="$res -S $dir/res"
    pkgs="$pkgs:$pkg"
  fi
done

assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res $assets \
  --extra-packages "${pkgs#:}" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/monarch.ap_

# the server stand-in's certificate, for every name it answers
if [ ! -f $T/stubs.p12 ] || [ stubs/hosts -nt $T/stubs.p12 ]; then
  rm -f $T/stubs.p12
  san=$(awk '!/^#/ && NF>1 {for (i=2;i<=NF;i++) printf ",dns:%s", $i}' stubs/hosts)
  keytool -genkeypair -keystore $T/stubs.p12 -storetype PKCS12 -storepass monarch -keypass monarch \
    -alias stubs -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext "SAN=ip:127.0.0.1${san}" >/dev/null 2>&1
fi
