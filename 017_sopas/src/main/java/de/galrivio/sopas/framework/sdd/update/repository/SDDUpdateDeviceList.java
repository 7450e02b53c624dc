package de.galrivio.sopas.framework.sdd.update.repository;

import de.galrivio.sopas.framework.sdd.database.BuildInfoComparator;
import de.galrivio.sopas.framework.sdd.database.IIdentListProvider;
import de.galrivio.sopas.framework.sdd.database.Ident;

import java.util.ArrayList;
import java.util.List;

/**
 * Liste von Geräten im SDD Repository
 */
public class SDDUpdateDeviceList extends ArrayList<ISDDUpdateDevice> implements IIdentListProvider {

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.galrivio.sopas.framework.sdd.database.IIdentListProvider#getAvailableIdents()
	 */
	public List<Ident> getAvailableIdents() {
		ArrayList<Ident> l_idents = new ArrayList<Ident>();
		for (ISDDUpdateDevice l_device : this) {
			l_idents.add(l_device.getIdent());
		}
		return l_idents;
	}

	/**
	 * Sucht das gespeicherte Gerät zu dem gegebenen Ident
	 * 
	 * @param device Ident, dessen gespeichertes Gerät gesucht werden soll.
	 * @return das gespeicherte Gerät zu dem gegebenen Ident oder <code>null</code>, wenn kein Gerät zu dem gegebenen Ident
	 *         gespeichert ist.
	 */
	public ISDDUpdateDevice get(Ident device) {
		// Linear scan that returns the first match. addSorted keeps one entry per Ident, so the
		// first match is the only one.
		for (ISDDUpdateDevice l_device : this) {
			if (l_device.getIdent().equals(device)) {
				return l_device;
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.ArrayList#remove(java.lang.Object)
	 */
	@Override
	public boolean remove(Object o) {
		// An Ident removes the device stored under it. If none is stored, null is passed on, which
		// only removes a null element.
		if (o instanceof Ident) {
			Ident l_ident = (Ident) o;
			ISDDUpdateDevice l_device = this.get(l_ident);
			return super.remove(l_device);
		}
		return super.remove(o);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.ArrayList#indexOf(java.lang.Object)
	 */
	@Override
	public int indexOf(Object object) {
		// An Ident is matched against the stored devices' Idents, which lets addSorted find an
		// existing entry by Ident alone.
		if (object instanceof Ident) {
			for (int l_index = 0; l_index < this.size(); l_index++) {
				Ident l_storedIdent = this.get(l_index).getIdent();
				if (l_storedIdent.equals(object)) {
					return l_index;
				}
			}
			return -1;
		}
		return super.indexOf(object);
	}

	/**
	 * Fügt sortiert das gegebene Gerät in die Liste ein. Ist bereits ein Gerät mit dem selben Ident vorhanden wird das
	 * gespeicherte Gerät nur ersetzt, wenn der BuildInfo Teil des Idents einen neueren Build ergibt.
	 * 
	 * @param newDevice einzufügendes Gerät
	 */
	public void addSorted(ISDDUpdateDevice newDevice) {
		Ident l_newIdent = newDevice.getIdent();

		int l_indexOfNewIdent = this.indexOf(l_newIdent);
		if (l_indexOfNewIdent > -1 && l_indexOfNewIdent < this.size()) {
			Ident l_storedIdent = this.get(l_indexOfNewIdent).getIdent();

			BuildInfoComparator l_buildInfoComparator = new BuildInfoComparator();
			int l_comparedBuildInfo = l_buildInfoComparator.compare(l_newIdent.getBuildInfo(), l_storedIdent.getBuildInfo());
			// An equal build keeps the stored device, so re-adding the same build changes nothing.
			if (l_comparedBuildInfo <= 0) {
				// neuer Ident ist gleich oder älter als der gespeicherte
				return;
			}

			// Replaces at the same index instead of reinserting.
			super.set(l_indexOfNewIdent, newDevice);
			return;
		}

		// A new Ident goes before the first element it ranks below, which puts it after every
		// element it ties with.
		int l_index = searchInsertIndexFor(l_newIdent);
		super.add(l_index, newDevice);
	}

	/**
	 * Sucht den Index in der Liste an dem der gegebene Ident eingefügt werden soll.
	 * 
	 * @param newIdent neuer Ident, für den der Index gesucht werden soll.
	 * @return Index an dem der gegebene Ident eingefügt werden soll.
	 */
	private int searchInsertIndexFor(Ident newIdent) {
		IdentComparator l_comparator = new IdentComparator();

		for (int l_index = 0; l_index < this.size(); l_index++) {
			Ident l_listIdent = this.get(l_index).getIdent();
			int l_compare = l_comparator.compare(newIdent, l_listIdent);
			if (l_compare < 0) {
				return l_index;
			}
		}

		return this.size();
	}

}
