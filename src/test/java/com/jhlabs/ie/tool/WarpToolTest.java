package com.jhlabs.ie.tool;

import static com.jhlabs.ie.Jobs.*;

import java.awt.Window;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class WarpToolTest {
	@Test
	@Timeout(60)
	void warpChosenBeforeAnyDocumentShowsItsPropertiesAndCanBeLeft() {
		app();
		pick(WarpTool.class);
		act("toolProperties");
		Window dialog = window(holding(WarpTool.WarpToolCustomizer.class));
		edt(() -> dialog.dispose());
		pick(DropperTool.class);
	}
}
