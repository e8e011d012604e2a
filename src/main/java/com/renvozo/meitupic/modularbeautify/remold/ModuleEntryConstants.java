package com.renvozo.meitupic.modularbeautify.remold;

/** Keys of a module's result. */
final class ModuleEntryConstants {
    /** Id in ImageProcessCache of the procedure holding the module's result. */
    static final String EXTRA_RETURN_PROCEDURE_ID = "extra_return_procedure_id";
}
