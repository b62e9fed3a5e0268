# Build step (antrun, generate-sources): unpacks the AARs, runs aapt for R and the resource APK,
# and makes the stand-in server's key pair for its https hosts (nothing binary is committed).
set -e
T=target
mkdir -p $T/generated-sources/r $T/classes
S=""; P=""
for f in $T/aar-files/*.aar; do
  d=$T/aars/$(basename $f .aar); mkdir -p $d; (cd $d && jar xf ../../../$f)
  (cd $T/classes && jar xf ../../$d/classes.jar)
  if [ -d "$d/res" ]; then S="$S -S $d/res"; pk=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); P="$P:$pk"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages ${P#:}
if [ ! -f $T/stub-trust.jks ]; then
  san=$(awk '!/^#/ && NF>1 {printf "%sdns:%s", (n++ ? "," : ""), $2}' stubs/hosts)
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub -ext SAN=$san -keystore $T/stub-keys.jks -storepass changeit -keypass changeit
  keytool -exportcert -alias stub -keystore $T/stub-keys.jks -storepass changeit -file $T/stub.cer
  keytool -importcert -noprompt -alias stub -file $T/stub.cer -keystore $T/stub-trust.jks -storepass changeit
fi
