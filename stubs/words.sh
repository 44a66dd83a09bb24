#!/bin/bash
# Installs the word lists (Debian's wamerican, wngerman, wfrench) that site-server.py zips.
apt-get update -qq
DEBIAN_FRONTEND=noninteractive apt-get install -y -qq wamerican wngerman wfrench >/dev/null
