/*
 * Holds one car choice as three levels (brand, series and model), each with an id and a display
 * name. Nothing here ties the levels together beyond the caller setting them.
 */
package com.peltevia.xproject.bean;

import java.io.Serializable;

/**
 * 选择的车型信息（品牌、车系、车型）
 */
public class ChoosedCarBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized copies readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Ids are kept as strings, not parsed.
	 */
	private String carBrandId;
	private String carBrand;
	private String carSeriesId;
	private String carSeries;
	private String carModelId;
	private String carModel;

	public String getCarBrandId() {
		return carBrandId;
	}

	public void setCarBrandId(String carBrandId) {
		this.carBrandId = carBrandId;
	}

	public String getCarBrand() {
		return carBrand;
	}

	public void setCarBrand(String carBrand) {
		this.carBrand = carBrand;
	}

	public String getCarSeriesId() {
		return carSeriesId;
	}

	public void setCarSeriesId(String carSeriesId) {
		this.carSeriesId = carSeriesId;
	}

	public String getCarSeries() {
		return carSeries;
	}

	public void setCarSeries(String carSeries) {
		this.carSeries = carSeries;
	}

	public String getCarModelId() {
		return carModelId;
	}

	public void setCarModelId(String carModelId) {
		this.carModelId = carModelId;
	}

	public String getCarModel() {
		return carModel;
	}

	public void setCarModel(String carModel) {
		this.carModel = carModel;
	}

}
