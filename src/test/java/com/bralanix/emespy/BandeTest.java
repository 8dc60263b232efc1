/*
 * Plain JUnit test of Bande, run without the Android runtime. The band's name loses its leading
 * tab, and setValeur clamps the value between a floor that depends on the name (0.01, 0.005, or 0
 * for occupancy rates) and the maximum 6.
 */
package com.bralanix.emespy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BandeTest {

    @Test
    public void valuesAreClampedBetweenTheBandFloorAndTheMaximum() {
        Bande fm = new Bande("\tFM", 6);
        assertEquals("FM", fm.getNom());
        fm.setValeur(0.001);
        assertEquals(0.01, fm.getValeur(), 0);
        fm.setValeur(7.2);
        assertEquals(6, fm.getValeur(), 0);
        fm.setValeur(2.5);
        assertEquals(2.5, fm.getValeur(), 0);

        assertEquals(0.01, new Bande("\tTETRA II", 6).getChampMinimum(), 0);
        assertEquals(0.005, new Bande("\tDECT", 6).getChampMinimum(), 0);
        Bande rate = new Bande("\tTaux d'occupation WIFI2G", 6);
        assertEquals(0, rate.getChampMinimum(), 0);
        // An occupancy rate is not capped at the maximum: 40 stays 40 although the maximum is 6.
        rate.setValeur(40);
        assertEquals(40, rate.getValeur(), 0);
    }
}
