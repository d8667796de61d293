package br.com.alvonia.gedi.interfaces;

/**
 * An enum that stands for an int code of the device API.
 */
public interface IEnums {
  int getValue();
}
