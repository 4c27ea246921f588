#!/usr/bin/env bash
# Stand-in for this app's backend: makes what its HTTPS server and the app's JVM need in OUTDIR:
# server.p12 (key + certificate for every host name the app uses), trust.p12 (trust store with that
# certificate), server.pem (the certificate, e.g. for curl --cacert) and hosts (a jdk.net.hosts.file).
# Usage: setup.sh OUTDIR [ADDRESS]   (ADDRESS: the loopback address served, 127.0.0.1 unless given;
# idempotent; store passwords are "changeit")
set -euo pipefail
out=${1:?usage: setup.sh OUTDIR}
names="stations.example radio-portal.example app-backend.example service.example phrases.example graph.facebook.com localhost"
mkdir -p "$out"
if [ ! -s "$out/server.p12" ]; then
  san=$(printf 'DNS:%s,' $names)IP:127.0.0.1
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-backend \
    -ext "SAN=$san" -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
  rm -f "$out/trust.p12" "$out/server.pem"
fi
if [ ! -s "$out/trust.p12" ] || [ ! -s "$out/server.pem" ]; then
  rm -f "$out/trust.p12"
  keytool -exportcert -rfc -alias stub -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -file "$out/server.pem" >/dev/null 2>&1
  keytool -importcert -noprompt -alias stub -file "$out/server.pem" -keystore "$out/trust.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
for n in $names; do echo "${2:-127.0.0.1} $n"; done > "$out/hosts.tmp" && mv "$out/hosts.tmp" "$out/hosts"
