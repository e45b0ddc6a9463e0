/*
 * Ten pop-up kinds, from PickPhoto to NoInternet, as plain constants carrying no data.
 */
package com.android.shoppy.helpers.enums;

public enum PopUpEnums {
	PickPhoto, ErrorMessage, Login, YesNo, AddProductSuccess, SuccessMessage, Tutorial, ProductsLoading, Agreement, NoInternet
}
