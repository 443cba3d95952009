/*
 * Empty order record; MyApplication.orderList maps keys to it.
 */
package main.opalyer.Data;

public class DataOrder {
}
