/*
 * Copies the same seven properties each way between Cultivar and CultivarDTO, with no renaming or
 * conversion, so both types need matching getters and setters. A null input gives back null rather
 * than an empty object. The list method reuses toDTO for each element, and the class is a named
 * singleton for JSR-330 injection.
 */
package za.co.seltavia.web.assist.rest;

import jakarta.inject.Named;
import jakarta.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

import za.co.uweassist.client.farms.Cultivar;
import za.co.uweassist.web.dto.CultivarDTO;

@Singleton
@Named
public class CultivarMapperImpl implements CultivarMapper {

  @Override
  public CultivarDTO toDTO(Cultivar source) {
    if (source == null) {
      return null;
    }

    CultivarDTO cultivarDTO = new CultivarDTO();

    cultivarDTO.setId(source.getId());
    cultivarDTO.setFarmId(source.getFarmId());
    cultivarDTO.setName(source.getName());
    cultivarDTO.setVariety(source.getVariety());
    cultivarDTO.setRootstock(source.getRootstock());
    cultivarDTO.setActive(source.getActive());
    cultivarDTO.setNotes(source.getNotes());

    return cultivarDTO;
  }

  @Override
  public Cultivar fromDTO(CultivarDTO source) {
    if (source == null) {
      return null;
    }

    Cultivar cultivar = new Cultivar();

    // The id is copied too, so a converted DTO keeps the identity of the record it came from.
    cultivar.setId(source.getId());
    cultivar.setFarmId(source.getFarmId());
    cultivar.setName(source.getName());
    cultivar.setVariety(source.getVariety());
    cultivar.setRootstock(source.getRootstock());
    cultivar.setActive(source.getActive());
    cultivar.setNotes(source.getNotes());

    return cultivar;
  }

  @Override
  public List<CultivarDTO> toDTOs(List<Cultivar> source) {
    if (source == null) {
      return null;
    }

    // The list is presized to the source count, and a null element is kept as a null entry because
    // toDTO returns null for it.
    List<CultivarDTO> list = new ArrayList<CultivarDTO>(source.size());
    for (Cultivar cultivar : source) {
      list.add(toDTO(cultivar));
    }

    return list;
  }
}
