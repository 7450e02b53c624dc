package de.galrivio.sopas.serializer.nodes;

/**
 * Represents a void node.
 */
final class VoidNode extends NodeAdapter {
}
