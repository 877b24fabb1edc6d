#!/bin/bash
# Builds the face engine stand-in (stubs/native) for this machine.
# usage: native.sh <java.home> <src dir> <out dir>
set -euo pipefail
JH=$1; SRC=$2; OUT=$3
mkdir -p "$OUT"
[ -f "$SRC/detrec.c" ] || exit 0
if [ ! -f "$OUT/libdetrec.so" ] || [ "$SRC/detrec.c" -nt "$OUT/libdetrec.so" ]; then
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$OUT/libdetrec.so" "$SRC/detrec.c" -lm
fi
# the C++ runtime that DetRecLib also loads: an empty library stands in for it
[ -f "$OUT/libgnustl_shared.so" ] || gcc -shared -fPIC -o "$OUT/libgnustl_shared.so" -x c /dev/null
