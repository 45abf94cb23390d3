package ru.obberio.puncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;

public class MenuTest extends Screens {

    @Test
    public void menuShowsStoredTotalAndSettings() {
        mem().edit().putInt("MainScore", 120).putBoolean("sound", false).commit();
        IndexActivity menu = menu();
        assertEquals("120", ((TextView) menu.findViewById(R.id.textViewScore)).getText().toString());
        assertFalse(((CheckBox) menu.findViewById(R.id.checkBoxSound)).isChecked());
        assertTrue(((CheckBox) menu.findViewById(R.id.checkBoxVibro)).isChecked());
        String mask = mem().getString("mask", "null");
        assertTrue(mask.matches("[a-z0-9]{25}"));
        menu();
        assertEquals(mask, mem().getString("mask", "null"));
    }
}
