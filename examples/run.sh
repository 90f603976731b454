#!/usr/bin/env bash
# Starts the stand-in of the service (stubs/) on localhost and runs the example on the given file.
# Usage: examples/run.sh examples/sample-contract.txt
set -e
cd "$(dirname "$0")/.."
file=$(realpath "$1")
port=${LAI_STUB_PORT:-8089}
export LAI_API_KEY=${LAI_API_KEY:-example-key}
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
cp="target/classes:target/test-classes:$(cat target/classpath.txt)"
java -cp "$cp" com.lorlenix.api.sdk.stub.LAiServiceStub "$LAI_API_KEY" "$port" &
stub=$!
trap 'kill $stub 2>/dev/null' EXIT
for i in $(seq 50); do (echo >/dev/tcp/localhost/$port) 2>/dev/null && break; sleep 0.2; done
java -cp "$cp" -Dlai.websocket.uri=ws://localhost:$port/ws -Dlai.gateway.uri=http://localhost:$port/prod \
    examples/AnalyzeContract.java "$file"
