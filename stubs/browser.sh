#!/bin/bash
# Stand-in for a browser, not a browser: records the URL it is given in $BROWSER_LOG
# (default /tmp/browser-urls.txt). Point the desktop's opener at it with BROWSER=stubs/browser.sh.
echo "$1" >> "${BROWSER_LOG:-/tmp/browser-urls.txt}"
