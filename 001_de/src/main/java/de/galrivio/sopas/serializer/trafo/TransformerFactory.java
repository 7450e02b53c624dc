/*
 * Builds the byte-array transformer for each supported encoding, returning a new instance on every
 * call, and adapts transformers to the legacy interface. The ColaB variants go through
 * SwedishColaBTransformer. The serial link and Profibus transformers are wrapped in
 * LegacyTransformer2Wrapper so they can act as IByteArrayTransformer.
 */
package de.galrivio.sopas.serializer.trafo;

/**
 * The factory for byte to object tranformers
 */
public final class TransformerFactory {
	public enum ByteOrder {
		LITTLE_ENDIAN, BIG_ENDIAN
	}

	public IByteArrayTransformer createColaATransformer() {
		return new ColaATransformer();
	}

	public IByteArrayTransformer createCola2Transformer() {
		return new FastCola2Transformer(false);
	}

	public IByteArrayTransformer createLittleEndianCola2Transformer() {
		return new FastCola2Transformer(true);
	}

	public IByteArrayTransformer createColaBTransformer() {
		return new SwedishColaBTransformer(false);
	}

	public IByteArrayTransformer createLittleEndianColaBTransformer() {
		return new SwedishColaBTransformer(true);
	}

	public IByteArrayTransformer createSerialLinkTransformer() {
		return new LegacyTransformer2Wrapper(new SerialLinkTransformer());
	}
	
	public IByteArrayTransformer createProfibusTransformer() {
		return new LegacyTransformer2Wrapper(new ProfibusBytearrayTransformer());
	}
	
	public IByteArrayTransformer createODTransformer() {
		return new ODTransformer();
	}

	public IOLinkTransformer createIOLinkTransformer() {
		return new IOLinkTransformer();
	}

	/**
	 * A LegacyTransformer2Wrapper is unwrapped so its inner transformer is reused rather than
	 * adapted twice. Any other transformer gets an InverseLegacyTransformer2Wrapper, and either
	 * result is finally wrapped in InverseLegacyTransformerWrapper.
	 */
	public ILegacyTransformer wrapToLegacy(final IByteArrayTransformer transformer) {
		final ILegacyTransformer2 l_legacyTransformer2;
		if (transformer instanceof LegacyTransformer2Wrapper) {
			l_legacyTransformer2 = ((LegacyTransformer2Wrapper) transformer).getLegacyTransformer2();
		}
		else {
			l_legacyTransformer2 = new InverseLegacyTransformer2Wrapper(transformer);
		}

		return new InverseLegacyTransformerWrapper(l_legacyTransformer2);
	}
}
