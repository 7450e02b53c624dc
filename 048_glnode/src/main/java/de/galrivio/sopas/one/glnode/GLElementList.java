/*
 * An element list that can hand out a copy of itself sorted by increasing distance to a point, as
 * GLElement uses for mouse dispatch.
 */
package de.galrivio.sopas.one.glnode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joml.Vector3f;

public class GLElementList extends ArrayList<GLElement>
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Caches each element's distance for one sort, so getDistance runs once per element instead of
	 * once per comparison.
	 */
	private final class DistanceComparator implements Comparator<GLElement>
	{
		private final Map<GLElement, Float> m_distances = new HashMap<>();
		private Vector3f m_referencePoint = null;

		@Override
		public int compare(GLElement o1, GLElement o2)
		{
			Float l_distance1 = m_distances.get(o1);
			if (l_distance1 == null)
			{
				l_distance1 = o1.getDistance(m_referencePoint);
				m_distances.put(o1, l_distance1);
			}
			Float l_distance2 = m_distances.get(o2);
			if (l_distance2 == null)
			{
				l_distance2 = o2.getDistance(m_referencePoint);
				m_distances.put(o2, l_distance2);
			}
			return l_distance1.compareTo(l_distance2);
		}
		
		void reset(final Vector3f referencePoint)
		{
			m_referencePoint = referencePoint;
			m_distances.clear();
		}
	};
	
	private final DistanceComparator m_comparator = new DistanceComparator();
	private final List<GLElement> m_elementsByDistance = new ArrayList<>();
	
	/**
	 * Reuses one list for every call, so the returned list is overwritten by the next call. reset
	 * first clears the distances cached for the previous point.
	 */
	List<GLElement> getElementsByDistance(final Vector3f referencePoint)
	{
		m_elementsByDistance.clear();
		m_elementsByDistance.addAll(this);
		m_comparator.reset(referencePoint);
		m_elementsByDistance.sort(m_comparator);
		return m_elementsByDistance;
	}
}
