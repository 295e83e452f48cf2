/*
 * Tests the spatial side: an indexed topology and the grid index searching by rectangle, circle
 * and polygon, plus the point-in-polygon rule, distance in metres, and rotation equality of loop
 * lists. Points come from TopologyTest.points, so the first point sits at lon 10.0, lat 50.0, and
 * each later one is 0.001 further along in both.
 */
package org.valdanix.tool.waterpipe;

import com.vortex.tool.waterpipe.IWaterPoint;
import com.vortex.tool.waterpipe.PipeDirection;
import com.vortex.tool.waterpipe.geo.IGpsPoint;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.Test;
import org.valdanix.tool.waterpipe.geo.GeoIndex;
import org.valdanix.tool.waterpipe.geo.Grid.SimpleGpsPoint;
import org.valdanix.tool.waterpipe.utils.GeoUtil;
import org.valdanix.tool.waterpipe.utils.ListUtil;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.valdanix.tool.waterpipe.TopologyTest.pipe;
import static org.valdanix.tool.waterpipe.TopologyTest.points;

public class GeoSearchTest {

    /**
     * Casts each hit back to IWaterPoint, which fails if a search returns some other IGpsPoint;
     * sorting keeps the checks independent of result order.
     */
    private static List<String> nos(List<IGpsPoint> points) {
        return points.stream().map(p -> ((IWaterPoint) p).getNo()).sorted().collect(Collectors.toList());
    }

    /**
     * Query corners and centres are plain coordinate points, not pipe points.
     */
    private static SimpleGpsPoint at(double lon, double lat) {
        return new SimpleGpsPoint(lon, lat);
    }

    @Test
    public void indexedTopologyFindsPointsInRectangleCircleAndPolygon() {
        // A at 10.0 / 50.0, B at 10.001 / 50.001, about 133 m apart
        ForwardWaterPipelineTopology topology = new ForwardWaterPipelineTopology(points("A", "B"),
                asList(pipe("A", "B", PipeDirection.FORWARD)));
        topology.build();
        IndexedWaterPipelineTopology indexed = new IndexedWaterPipelineTopology(topology);

        // The rectangle from lon 9 to 11 and lat 49 to 51 holds both points.
        assertEquals(asList("A", "B"), nos(indexed.searchRectangle(at(9, 49), at(11, 51))));
        // The radius is in metres: 200 reaches B, while 100 keeps only A.
        assertEquals(asList("A", "B"), nos(indexed.searchCircle(at(10.0, 50.0), 200)));
        assertEquals(asList("A"), nos(indexed.searchCircle(at(10.0, 50.0), 100)));
        // The polygon is a square 0.0005 degrees around A, which leaves out B at 10.001, 50.001.
        assertEquals(asList("A"), nos(indexed.searchPolygon(asList(at(9.9995, 49.9995), at(10.0005, 49.9995),
                at(10.0005, 50.0005), at(9.9995, 50.0005)))));

        // a default locale that writes a decimal comma
        Locale locale = Locale.getDefault();
        // Building a new index under this locale checks that the search result does not change
        // with the default number format.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(asList("A", "B"), nos(new IndexedWaterPipelineTopology(topology)
                    .searchRectangle(at(9, 49), at(11, 51))));
        } finally {
            // Restores the locale even when the assertion fails, so later tests keep their own
            // default.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void geoIndexTakesRectangleCornersInAnyOrder() {
        GeoIndex index = GeoIndex.build(points("A", "B", "C"));
        // The larger corner is given first; B sits exactly on the other corner and is still found,
        // so the bounds are inclusive.
        assertEquals(asList("B", "C"), nos(index.searchRectangle(at(10.003, 50.003), at(10.001, 50.001))));
    }

    @Test
    public void pointInPolygonCountsVerticesAndHorizontalEdgesAsInside() {
        // A square of side 2: (1,1) is inside, (3,1) is outside, and both the vertex (2,2) and the
        // point (1,0) on the bottom edge count as inside.
        List<IGpsPoint> square = asList(at(0, 0), at(2, 0), at(2, 2), at(0, 2));
        assertTrue(GeoUtil.isInPolygon(at(1, 1), square));
        assertFalse(GeoUtil.isInPolygon(at(3, 1), square));
        assertTrue(GeoUtil.isInPolygon(at(2, 2), square));
        assertTrue(GeoUtil.isInPolygon(at(1, 0), square));
        // a closed ring repeats its first point last
        assertTrue(GeoUtil.isInPolygon(at(1, 1), asList(at(0, 0), at(2, 0), at(2, 2), at(0, 2), at(0, 0))));
        // A polygon folded back onto one edge and a two-point list enclose no area, so even points
        // lying on them are outside.
        assertFalse(GeoUtil.isInPolygon(at(1, 0), asList(at(0, 0), at(2, 0), at(0, 0))));
        assertFalse(GeoUtil.isInPolygon(at(0, 0), asList(at(0, 0), at(2, 0))));
    }

    @Test
    public void distanceIsInMetresTruncatedToOneDecimal() {
        // The comparison uses zero tolerance, so cutting to one decimal must give exactly 111319.4
        // for one degree of latitude at the equator.
        assertEquals(111319.4, GeoUtil.calDistance(at(0, 0), at(0, 1)), 0);
        assertEquals(0, GeoUtil.calDistance(at(3, 4), at(3, 4)), 0);
    }

    @Test
    public void circularListsAreEqualUnderRotationOnly() {
        // Rotations match in both argument orders, a reversed order does not, and a shorter list
        // does not; isCircleIn finds A, B in neither of the listed loops.
        assertTrue(ListUtil.isCircleEqual(asList("A", "B", "C"), asList("B", "C", "A")));
        assertTrue(ListUtil.isCircleEqual(asList("B", "C", "A"), asList("A", "B", "C")));
        assertFalse(ListUtil.isCircleEqual(asList("A", "B", "C"), asList("A", "C", "B")));
        assertFalse(ListUtil.isCircleEqual(asList("A", "B"), asList("A", "B", "C")));
        assertFalse(ListUtil.isCircleIn(asList("A", "B"), asList(asList("A", "C"), asList("B", "C"))));
    }
}
