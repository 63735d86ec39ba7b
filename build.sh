#!/bin/sh
# Builds the gobind glue of the Go package jaltenix and its library libgojni.so, for the JDK in
# JAVA_HOME, into target/gobind.
set -e
cd "$(dirname "$0")"
stubs=$PWD/stubs out=target/gobind
rm -rf $out
go tool gobind -lang=go,java -outdir=$out jaltenix
# src/main/java/jaltenix/*.java are compiled, not gobind's copies.
rm -r $out/java/jaltenix
cd $out/src/gobind
# The glue is meant for Android: its _android files are built here under another name, and the
# JDK's jni.h declares AttachCurrentThread with another pointer type than Android's.
for f in *_android.c *_android.go; do mv $f ${f%_android.*}_jni.${f##*.}; done
ar rc liblog.a
CGO_CFLAGS="-D__GOBIND_ANDROID__ -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -I$stubs -Wno-incompatible-pointer-types" \
CGO_LDFLAGS=-L$PWD go build -buildvcs=auto -buildmode=c-shared -o ../../libgojni.so .
