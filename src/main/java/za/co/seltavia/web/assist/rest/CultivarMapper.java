/*
 * MapStruct mapper contract for converting cultivars to and from their DTO form, single or as a
 * list, usable through injection or the static instance.
 */
package za.co.seltavia.web.assist.rest;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

import za.co.uweassist.client.farms.Cultivar;
import za.co.uweassist.web.dto.CultivarDTO;

@Mapper(componentModel = "jsr330")
public interface CultivarMapper {

  /**
   * Mappers.getMapper loads the class named CultivarMapperImpl in this package, so that
   * implementation must keep that name and a no-argument constructor.
   */
  CultivarMapper INSTANCE = Mappers.getMapper(CultivarMapper.class);

  CultivarDTO toDTO(Cultivar source);

  Cultivar fromDTO(CultivarDTO source);

  List<CultivarDTO> toDTOs(List<Cultivar> source);
}
