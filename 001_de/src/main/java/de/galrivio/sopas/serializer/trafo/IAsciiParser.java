/*
 * Single-method contract whose implementations parse using a passed AsciiParserContext.
 */
package de.galrivio.sopas.serializer.trafo;

interface IAsciiParser {
    void parse(AsciiParserContext ctx);
}
