#!/bin/bash
# Stand-in for a printer, not a printer: installs Debian's CUPS with the cups-pdf backend, starts
# cupsd and adds a queue "PDF" that writes each print job as a PDF file into ~/PDF/.
set -e
if ! command -v cupsd >/dev/null 2>&1 || [ ! -e /usr/lib/cups/backend/cups-pdf ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq cups cups-bsd printer-driver-cups-pdf >/dev/null
fi
pgrep -x cupsd >/dev/null || cupsd
sleep 1
lpadmin -p PDF -v cups-pdf:/ -E -m lsb/usr/cups-pdf/CUPS-PDF_opt.ppd
lpadmin -d PDF
lpstat -p PDF
