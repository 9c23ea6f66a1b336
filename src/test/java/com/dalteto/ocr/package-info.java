/**
 * Every test here draws real pixels (Tesseract reads them), and one graphics mode keeps all of
 * them in one sandbox, so the stand-in server started by one test class serves the others.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.dalteto.ocr;

import org.robolectric.annotation.GraphicsMode;
