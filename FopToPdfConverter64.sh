#!/usr/bin/env bash
# The PDF converter as the program starts it off Windows (in place of FopToPdfConverter64.exe, from the program
# folder): runs part 029's de.galrivio.sopas.et.foptopdf.api.FopToPdfConverter from the built classes with the
# same arguments (-l <language> [-s <xsl>] -c <content.xml> -p <target.pdf>); prints SUCCESS when the PDF is written.
exec "$(dirname "$0")/run.sh" de.galrivio.sopas.et.foptopdf.api.FopToPdfConverter "$@"
