package logic.minimize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BaseUtilsTest {

    @Test
    public void convertsBetweenBases() {
        assertEquals("FF", BaseUtils.convertBase("255", 10, 16));
        assertEquals("-101", BaseUtils.convertBase("-5", 10, 2));
        assertEquals("255", BaseUtils.convertBase("ff", "16", "10"));
        try {
            BaseUtils.convertBase("12", 2, 10);
            throw new AssertionError("bad digit accepted");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void validatesDigitsOfTheBase() {
        assertTrue(BaseUtils.isValidNumber("1aF.9", 16));
        assertTrue(BaseUtils.isValidNumber("z", "36"));
        assertFalse(BaseUtils.isValidNumber("1G", 16));
        assertFalse(BaseUtils.isValidNumber("102", 2));
        assertFalse(BaseUtils.isValidNumber("1.0.1", 10));
        assertFalse(BaseUtils.isValidNumber("", 10));
    }

    @Test
    public void convertsGrayBothWays() {
        assertEquals("01110", BaseUtils.binaryToGray("01011"));
        assertEquals("01011", BaseUtils.grayToBinary("01110"));
        assertEquals("1000", BaseUtils.binaryToGray("1111"));
    }

    @Test
    public void convertsDecimalCodesFromEachField() {
        String[] forms = {"29", "0101 1100", "0010 1001", "0010 1111"};
        for (int field = 0; field < 4; field++) {
            assertArrayEquals(forms, BaseUtils.convertCodes(field, forms[field]));
        }
        assertArrayEquals(forms, BaseUtils.convertCodes(2, "00101001"));
        assertNull(BaseUtils.convertCodes(1, "0010"));
        assertNull(BaseUtils.convertCodes(2, "1010"));
        assertNull(BaseUtils.convertCodes(3, "0101"));
        assertNull(BaseUtils.convertCodes(2, "001"));
        assertNull(BaseUtils.convertCodes(0, "2a"));
    }

    @Test
    public void complementsDigitWise() {
        assertEquals("47.4", BaseUtils.rMinusOneComplement("52.5", "10"));
        assertEquals("47.5", BaseUtils.rComplement("52.5", "10"));
        assertEquals("0101", BaseUtils.rMinusOneComplement("1010", "2"));
        assertEquals("0110", BaseUtils.rComplement("1010", "2"));
        assertEquals("E0", BaseUtils.rComplement("20", "16"));
        assertEquals("000", BaseUtils.rComplement("000", "10"));
    }
}
