#!/usr/bin/env bash
# Builds the service and starts it on Payara Micro beside the stand-in servers (see README.md):
# the Kokos gateway on port 8091, the Ditech server on port 8092, the service on port 8080.
# The service runs with user.home in run/home, filled from 001_com/src/main/settings where a file
# is missing; a run writes there (action storage, etc root, logs). Delete run/ to start afresh.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -DskipTests install
settings=run/home/etc/telbetix-rest-api
mkdir -p "$settings"
cp -n 001_com/src/main/settings/* "$settings"/
stubs="stubs/target/telbetix-stubs-1.0.0-SNAPSHOT.jar:stubs/target/lib/*"
java -cp "$stubs" stubs.kokos.KokosGateway 8091 business-system.json 900 &
java -cp "$stubs" stubs.ditech.DitechServer 8092 ditech-server.json &
trap 'kill $(jobs -p) 2>/dev/null' EXIT
java -Duser.home="$PWD/run/home" -jar 001_com/target/payara-micro.jar --nocluster --port 8080 \
    --deploy 001_com/target/telbetix-rest-api.war
