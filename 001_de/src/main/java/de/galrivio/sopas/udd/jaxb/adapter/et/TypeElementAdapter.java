/*
 * Gives type element adapters a default of being neither array, basic type nor struct: each isX
 * check returns false and each toX conversion throws UnsupportedOperationException, so a concrete
 * type must override the matching pair to be usable as that kind.
 */
package de.galrivio.sopas.udd.jaxb.adapter.et;

import de.galrivio.sopas.typesystem.definition.IArrayType;
import de.galrivio.sopas.typesystem.definition.IBasicTypeType;
import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;

/**
 * Null safe in terms of @NonNull, @Nullable, @NonEmpty.
 */
abstract class TypeElementAdapter extends TypeSystemBase implements ITypeElement {

	TypeElementAdapter(/* @NonNull */ final AdapterFactory factory) {
		super(factory);
	}

	@Override
	public boolean isArray() {
		return false;
	}

	@Override
	public boolean isBasicType() {
		return false;
	}

	@Override
	public boolean isStruct() {
		return false;
	}

	@Override
	/* @NonNull */
	public IArrayType toArray() {
		throw new UnsupportedOperationException();
	}

	@Override
	/* @NonNull */
	public IBasicTypeType toBasicType() {
		throw new UnsupportedOperationException();
	}

	@Override
	/* @NonNull */
	public IStructType toStruct() {
		throw new UnsupportedOperationException();
	}
}
