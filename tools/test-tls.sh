#!/bin/sh
# Makes the tests' own TLS certificate for every host of stubs/server/hosts (the tests' MockWebServer
# serves it) and a trust store holding it: DIR/server.p12, DIR/truststore.jks (password changeit), and
# DIR/hosts, the same hosts at 127.0.0.2, so that a stub running on 127.0.0.1 does not stand in the way.
d=$1
[ -f "$d/truststore.jks" ] && exit 0
mkdir -p "$d"
hosts="$(dirname "$0")/../stubs/server/hosts"
sed 's/^127\.0\.0\.1 /127.0.0.2 /' "$hosts" > "$d/hosts"
san=$(awk '/^[0-9]/ { printf "%sdns:%s", sep, $2; sep = "," }' "$hosts")
keytool -genkeypair -noprompt -keystore "$d/server.p12" -storetype PKCS12 -storepass changeit -alias server \
  -keyalg RSA -validity 3650 -dname CN=localhost -ext "SAN=$san" &&
keytool -exportcert -keystore "$d/server.p12" -storepass changeit -alias server -file "$d/server.cer" &&
keytool -importcert -noprompt -keystore "$d/truststore.jks" -storepass changeit -alias server -file "$d/server.cer"
