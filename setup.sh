#!/usr/bin/env bash
# Installs what the build needs beside Java 17, Maven and python3: Debian's aapt and the framework resources.
set -euo pipefail
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -qq
    apt-get install -y -qq aapt android-framework-res
fi
