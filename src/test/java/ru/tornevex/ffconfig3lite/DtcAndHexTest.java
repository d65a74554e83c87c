package ru.tornevex.ffconfig3lite;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The DTC decoder and the hex helpers the replies go through; on a Russian device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru")
public class DtcAndHexTest {

    @Test
    public void decodeDtcNamesTheCodeAndTakesTheRussianDescription() {
        AppTestSupport.launch(null);
        AppState.resultText = "";
        // The first digit chooses the letter and the first digit of the code; more bytes are ignored.
        assertEquals("U0140-Потеряна связь с блоком управления кузовом (BCM)\n", AppState.decodeDtc("C1 40 00 2F"));
        // Found in neither table: the code with an empty line.
        assertEquals("B1999-\n", AppState.decodeDtc("9999"));
        assertEquals("P0420-Эффективность катализатора ниже порога (ряд 1)\n", AppState.decodeDtc("0420"));
        assertEquals("U0140, B1999, P0420, ", AppState.resultText);
    }

    @Test
    public void hexHelpersPadSkipSpacesAndRefuseOddText() {
        assertEquals("00001010", AppState.hexToBinary("0A"));
        assertEquals("111111111", AppState.hexToBinary("1FF"));
        assertEquals("0A", AppState.binaryToHex("00001010"));
        assertEquals("00", AppState.binaryToHex("0"));
        assertEquals("0100", AppState.binaryToHex("100000000"));
        assertEquals("Hi", AppState.hexToText("48 69"));
        assertEquals("", AppState.hexToText("486"));
        assertEquals("", AppState.hexToText(""));
        assertEquals("123456", AppState.hexToDecimalText("01 E2 40"));
    }
}
