package jes.subsystem.dao;

/**
 * Mapper of jes_script; the toolkit only injects it (reads go through JesScriptService).
 */
public interface JesScriptMapper {
}
