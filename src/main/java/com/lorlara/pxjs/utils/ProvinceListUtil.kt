/*
 * Loads provinces from the region.json asset with Gson. It then splits the nested province, city
 * and area data into three parallel lists that a linked picker can index by province and then by
 * city.
 */
package com.lorlara.pxjs.utils

import android.content.Context

import com.google.gson.Gson

import java.io.BufferedReader
import java.io.InputStreamReader

object ProvinceListUtil
{
    fun getProvinceList(context: Context) : List<ProvinceEntity>
    {
        // Lines are joined without separators, which works because Gson parses the whole JSON text
        // in one pass.
        val buf = StringBuilder()
        val bufferedReader = BufferedReader(InputStreamReader(context.assets.open("region.json")))
        var str: String?
        while (bufferedReader.readLine().also { str = it } != null)
        {
            buf.append(str)
        }
        bufferedReader.close()

        val list = Gson().fromJson(buf.toString(), Array<ProvinceEntity>::class.java)
        return list.asList()
    }

    fun getProvinceUIList(provinceList:List<ProvinceEntity>): ProvinceUIData
    {
        val provinceUIList = provinceList
        val cityUIList = ArrayList<List<CityEntity>>()
        val areaUIList = ArrayList<List<List<AreaEntity>>>()
        // Index i of cityUIList and areaUIList always belongs to province i. A province with no
        // cities still adds empty lists, so later indexes stay aligned.
        for (province in provinceUIList)
        {
            val areaList = ArrayList<List<AreaEntity>>()
            cityUIList.add(province.cityList)
            for (city in province.cityList)
            {
                areaList.add(city.areaList)
            }
            areaUIList.add(areaList)
        }
        return ProvinceUIData(provinceUIList,cityUIList,areaUIList)
    }
}
