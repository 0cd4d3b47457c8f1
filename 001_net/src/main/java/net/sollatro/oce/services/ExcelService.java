package net.sollatro.oce.services;

/**
 * The Excel side that the define and validation services share; it holds no state.
 */
public class ExcelService {
}
