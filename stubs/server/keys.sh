#!/bin/sh
# Makes the stand-in server's TLS key for the SDK's server names, and a trust store that holds its
# certificate, in target/ (at build time; no key is committed). Run from the project folder.
set -eu
T=target; P=standin
[ -f $T/standin-trust.p12 ] && exit 0
mkdir -p $T
rm -f $T/standin.p12 $T/standin.cer
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=sdk-api.example \
  -ext SAN=dns:sdk-api.example,dns:sdk-logs.example -keystore $T/standin.p12 -storetype PKCS12 \
  -storepass $P -keypass $P
keytool -exportcert -alias standin -keystore $T/standin.p12 -storepass $P -file $T/standin.cer
keytool -importcert -noprompt -alias standin -file $T/standin.cer -keystore $T/standin-trust.p12 \
  -storetype PKCS12 -storepass $P
