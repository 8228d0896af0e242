#!/usr/bin/env bash
# Starts the app: the backend stand-in on 127.0.0.1, MainActivity under Robolectric with that backend's
# URL as its backend setting, and a screenshot of the first screen in target/screenshots/start.png.
set -euo pipefail
cd "$(dirname "$0")"
bash setup.sh
mvn -B -q test -Dtest=Launcher
