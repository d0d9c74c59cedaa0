package hk.ralteto.schoolinkdev.base;

/**
 * Step between the code scanner and the web screens, which add the JS bridge methods on top.
 */
public abstract class BasePrinterFragment extends BaseScanCodeFragment {
}
